/*
 * Provides the single Room database for TrackEvent rows, opened lazily from the application
 * context and reached through trackEventDao. MapTypeConverter is registered so that map-typed
 * columns are stored as JSON text.
 */
package cn.belretra.client.tracker

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * 埋点数据库
 * 表: tb_track_events（TrackEvent）
 */
@Database(entities = [TrackEvent::class], version = 1, exportSchema = false)
@TypeConverters(MapTypeConverter::class)
abstract class TrackDatabase : RoomDatabase() {

    abstract fun trackEventDao(): TrackEventDao

    companion object {
        private const val DB_NAME = "reliable_tracker.db"

        @Volatile
        private var instance: TrackDatabase? = null

        fun getInstance(context: Context): TrackDatabase {
            // The volatile read skips the lock once the database is built; the second check inside
            // the lock keeps two threads from both building it.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    TrackDatabase::class.java,
                    DB_NAME
                ).build().also { instance = it }
            }
        }
    }
}
