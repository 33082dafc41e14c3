package org.lorvenor

/** What the remote control hands each request handler beside the request's body (002 names it ClientSettings). */
open class TaskInput
