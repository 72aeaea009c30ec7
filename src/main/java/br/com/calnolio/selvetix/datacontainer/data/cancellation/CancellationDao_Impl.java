/*
 * Reads and writes the cancellations table through Room, following the same pattern as the
 * authorization DAO. One insertion adapter built in the constructor binds four fields, and each
 * insert runs in a transaction that commits only if the write returns. insertWithCardBalance
 * receives the authorization and transaction DAOs and hands them to the interface's default body
 * inside a single transaction. Reads return raw Cursors, filtered either by atk or by a
 * transaction id through joins on the authorizations and transactions tables.
 */
package br.com.calnolio.selvetix.datacontainer.data.cancellation;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.calnolio.selvetix.datacontainer.data.authorization.AuthorizationDao;
import br.com.calnolio.selvetix.datacontainer.data.transaction.TransactionDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CancellationDao_Impl implements CancellationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CancellationEntity> __insertionAdapterOfCancellationEntity;

  public CancellationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCancellationEntity = new EntityInsertionAdapter<CancellationEntity>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict this statement aborts with an exception, and existing rows stay
        // as they were.
        return "INSERT OR ABORT INTO `cancellations` (`cancellation_id`,`cancellation_atk`,`cancellation_amount`,`cancellation_date_time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CancellationEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Every bound field here is nullable and becomes SQL NULL when missing. Indexes follow the
        // column list above.
        if (value.getAtk() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAtk());
        }
        if (value.getAmount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAmount());
        }
        if (value.getDateTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDateTime());
        }
      }
    };
  }

  @Override
  public long insert(final CancellationEntity cancellationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted cancellation.
      long _result = __insertionAdapterOfCancellationEntity.insertAndReturnId(cancellationEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertWithCardBalance(final AuthorizationDao authorizationDao,
      final TransactionDao transactionDao, final CancellationEntity cancellationEntity,
      final String cardBalance) {
    __db.beginTransaction();
    try {
      // Both DAOs are passed on with this one, and the surrounding transaction makes all writes
      // the default body makes on this database commit or roll back together.
      long _result = CancellationDao.DefaultImpls.insertWithCardBalance(this, authorizationDao, transactionDao, cancellationEntity, cardBalance);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor getCancellationsByAtk(final String atk) {
    final String _sql = "SELECT * FROM cancellations WHERE cancellation_atk =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null atk matches no row, because `= NULL` is never true in SQL.
    if (atk == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, atk);
    }
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  // The inner joins keep only cancellations whose atk matches an authorization of the given
  // transaction. For example, with id 7, one authorization for 7 with atk A and two cancellations
  // with atk A give two rows. A cancellation with atk B is dropped if no authorization of 7 has
  // atk B. The WHERE clause repeats the ON condition and narrows nothing further.
  @Override
  public Cursor getCancellationsByTransactionId(final long transactionID) {
    // Columns from all three tables share the result.
    final String _sql = "SELECT * FROM cancellations JOIN authorizations ON authorization_atk = cancellation_atk JOIN transactions ON transaction_id = authorization_transaction_id AND authorization_transaction_id =? WHERE cancellation_atk = authorization_atk";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, transactionID);
    // The Cursor is returned open, and the caller must close it.
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  @Override
  public Cursor getCancellationByQuery(final SupportSQLiteQuery query) {
    // The caller-built query runs as given, with no table or column checks here.
    final Cursor _result = __db.query(query);
    return _result;
  }
}
