package protocol

/** The remote control's name for a parsed request object: the handlers' JSON body type. */
typealias PrintHookEntry = core.PrintHookEntry
