package com.galnelor.back.model.event

/**
 * Событие, возникающее при покупке подписки
 */
class ProBoughtEvent
