/*
 * Reads and writes named game_state rows through Room; get gives null when no row has the name,
 * and put overwrites any row with the same name.
 */
package gamestate

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface GameStateDao {
    @Query("SELECT * FROM game_state WHERE name = :name")
    fun get(name: String): GameStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(entity: GameStateEntity)
}
