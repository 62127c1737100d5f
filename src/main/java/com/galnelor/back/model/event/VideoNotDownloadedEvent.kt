package com.galnelor.back.model.event

/**
 * Событие возникает при неудачном скачивании тренировки
 */
class VideoNotDownloadedEvent(val programId: String, val trainingNum: Int)
