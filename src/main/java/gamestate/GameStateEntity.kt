package gamestate

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One saved value of the purchase state, by name. */
@Entity(tableName = "game_state")
class GameStateEntity(@PrimaryKey val name: String, val value: Int)
