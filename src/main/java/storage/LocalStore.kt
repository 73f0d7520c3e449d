package storage

import android.app.Application
import androidx.room.Room
import com.tools.free.fast.privatemaster.payment.db.GameStateDatabase
import gamestate.GameStateEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Keeps what was bought on the device, so that VIP is known at start before billing answers. */
class LocalStore(app: Application) {
    private val dao = Room.databaseBuilder(app, GameStateDatabase::class.java, "game_state.db").build().stateDao()

    suspend fun isVip() = withContext(Dispatchers.IO) { dao.get(VIP)?.value == 1 }

    suspend fun setVip(vip: Boolean) = withContext(Dispatchers.IO) { dao.put(GameStateEntity(VIP, if (vip) 1 else 0)) }

    private companion object {
        const val VIP = "vip"
    }
}
