package hzy.app.jpushlibrary.jpush

/** Posted when a push for a newly dispatched order arrives. */
class PushEvent
