package com.galnelor.back.model.event

/**
 * Событие, возникающее при изменении настроек GPS на устройстве
 */
class GpsSettingsChangedEvent
