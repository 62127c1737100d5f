package com.galnelor.back.model.event

/**
 * Событие, которое возникает в случае изменения состояния тулбара
 * т.е. становится видимым/невидимым, а также меняются его свойства
 */
class ToolbarUpdatedEvent
