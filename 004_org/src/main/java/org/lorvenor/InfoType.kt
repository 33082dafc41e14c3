package org.lorvenor

/** The kinds of debug information (004 `InfoTypeSwitchMap`); 001 names it [ViewType], 003 [EntityCategory]. */
enum class InfoType {
    Npcs, InteractiveObjects, NoneInteractiveObjects, GroundItems, Inventory, Position, Animation,
    GameState, LoginState, Camera, Mouse, Projectiles, GraphicsObjects, MenuItems,
}

/** 001's name for [InfoType] (`ViewTypeMap`); Java sees no typealias, so it forwards. */
object ViewType {
    @JvmField val Npcs = InfoType.Npcs
    @JvmField val InteractiveObjects = InfoType.InteractiveObjects
    @JvmField val NoneInteractiveObjects = InfoType.NoneInteractiveObjects
    @JvmField val GroundItems = InfoType.GroundItems
    @JvmField val Inventory = InfoType.Inventory
    @JvmField val Position = InfoType.Position
    @JvmField val Animation = InfoType.Animation
    @JvmField val GameState = InfoType.GameState
    @JvmField val LoginState = InfoType.LoginState
    @JvmField val Camera = InfoType.Camera
    @JvmField val Mouse = InfoType.Mouse
    @JvmField val Projectiles = InfoType.Projectiles
    @JvmField val GraphicsObjects = InfoType.GraphicsObjects
    @JvmField val MenuItems = InfoType.MenuItems
    @JvmStatic fun values(): Array<InfoType> = InfoType.values()
}

/** 003's name for [InfoType] (`EntityTypeIndex`). */
object EntityCategory {
    @JvmField val Npcs = InfoType.Npcs
    @JvmField val InteractiveObjects = InfoType.InteractiveObjects
    @JvmField val NoneInteractiveObjects = InfoType.NoneInteractiveObjects
    @JvmField val GroundItems = InfoType.GroundItems
    @JvmField val Inventory = InfoType.Inventory
    @JvmField val Position = InfoType.Position
    @JvmField val Animation = InfoType.Animation
    @JvmField val GameState = InfoType.GameState
    @JvmField val LoginState = InfoType.LoginState
    @JvmField val Camera = InfoType.Camera
    @JvmField val Mouse = InfoType.Mouse
    @JvmField val Projectiles = InfoType.Projectiles
    @JvmField val GraphicsObjects = InfoType.GraphicsObjects
    @JvmField val MenuItems = InfoType.MenuItems
    @JvmStatic fun values(): Array<InfoType> = InfoType.values()
}
