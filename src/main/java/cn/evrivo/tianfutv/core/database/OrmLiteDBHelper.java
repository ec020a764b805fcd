package cn.evrivo.tianfutv.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 *
 * 任何数据库操作都必须要保证单例模式，通过 {@link #getInstance(Context)} 获取DBHelper.
 *
 */
public class OrmLiteDBHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file for your application -- change to something
	// appropriate for your app
	private static final String DATABASE_NAME = "tianfu.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 1;
	private static OrmLiteDBHelper instance; // 单例

	/**
	 * One helper per process. Only the Context of the first call is kept; ctx is ignored on every
	 * later call.
	 */
	public static synchronized OrmLiteDBHelper getInstance(Context ctx) {
		if (instance == null) {
			synchronized (OrmLiteDBHelper.class) {
				if (instance == null) {
					instance = new OrmLiteDBHelper(ctx);
				}
			}
		}
		return instance;
	}

	/**
	 * Created lazily by getAudioDao and cleared in close, so the next call after close builds a
	 * new one.
	 */
	private RuntimeExceptionDao<AudioEntity, Integer> audioDao = null; // 音频表，close时释放

	public OrmLiteDBHelper(Context context) {
		// Table config is read from the raw resource instead of from annotations at runtime.
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// 创建音频表
			TableUtils.createTable(connectionSource, AudioEntity.class);
		} catch (SQLException e) {
			// onCreate cannot throw a checked SQLException, so it is wrapped.
			throw new RuntimeException(e);
		}
		// 插入一条初始数据
		RuntimeExceptionDao<AudioEntity, Integer> audioDao = getAudioDao();
		AudioEntity audio = new AudioEntity();
		// One default AudioEntity row is inserted every time the table is created, including after
		// an upgrade.
		audioDao.create(audio);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// 删除表
		try {
			// Any version change drops the audio table and all its rows. The true ignores errors,
			// such as a missing table.
			TableUtils.dropTable(connectionSource, AudioEntity.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the Database Access Object (DAO) for our AudioEntity class. It
	 * will create it or just give the cached value.
	 */
	public RuntimeExceptionDao<AudioEntity, Integer> getAudioDao() {
		if (audioDao == null) {
			audioDao = getRuntimeExceptionDao(AudioEntity.class);
		}
		return audioDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs. For any
	 * RuntimeExceptionDao objects, we will null out their reference letting
	 * them be GCed.
	 */
	@Override
	public void close() {
		// The DAO is dropped after the connections close so it is not reused.
		super.close();
		audioDao = null;
	}

}
