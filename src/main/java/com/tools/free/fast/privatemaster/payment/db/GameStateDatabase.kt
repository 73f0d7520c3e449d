/*
 * Declares the version 1 Room database holding GameStateEntity rows, accessed through
 * GameStateDao.
 */
package com.tools.free.fast.privatemaster.payment.db

import androidx.room.Database
import androidx.room.RoomDatabase
import gamestate.GameStateDao
import gamestate.GameStateEntity

@Database(entities = [GameStateEntity::class], version = 1)
abstract class GameStateDatabase : RoomDatabase() {
  abstract fun stateDao(): GameStateDao
}
