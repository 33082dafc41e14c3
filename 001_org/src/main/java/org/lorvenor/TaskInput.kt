package org.lorvenor

/** What the remote control hands each request handler beside the request's body (002 names it ClientSettings). */
open class TaskInput

/** 002's name for [TaskInput]. */
typealias ClientSettings = TaskInput

/** Where a script's options view comes from (001 `ScriptOptions.source`); no part makes one. */
interface ViewSource
