package com.galnelor.back.model.event

/**
 * Событие возникает при успешном скачивании тренировки
 */
class VideoDownloadedEvent(val programId: String, val trainingNum: Int)
