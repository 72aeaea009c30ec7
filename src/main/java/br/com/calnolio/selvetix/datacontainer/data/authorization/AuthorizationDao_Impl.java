/*
 * Reads and writes the authorizations table through Room. The constructor builds one insertion
 * adapter, and every insert reuses it to bind six entity fields to the INSERT placeholders in
 * column order. Each insert runs inside a database transaction that is marked successful only
 * after the write returns, so an exception rolls the write back. Lookups by transaction id, by
 * atk, or by a caller-built query return a raw Cursor, which the caller must close.
 */
package br.com.calnolio.selvetix.datacontainer.data.authorization;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.calnolio.selvetix.datacontainer.data.transaction.TransactionDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthorizationDao_Impl implements AuthorizationDao {
  // The same database serves the adapter and every method, so all reads and writes here share its
  // transactions.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AuthorizationEntity> __insertionAdapterOfAuthorizationEntity;

  public AuthorizationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAuthorizationEntity = new EntityInsertionAdapter<AuthorizationEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail this statement with an exception rather than
        // replace or skip the row.
        return "INSERT OR ABORT INTO `authorizations` (`authorization_id`,`authorization_transaction_id`,`authorization_atk`,`authorization_amount_authorized`,`authorization_code`,`authorization_date_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AuthorizationEntity value) {
        // Nullable fields are bound as SQL NULL. Placeholder indexes start at 1 and must follow
        // the column list in createQuery.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // The transaction id is bound with no null check, so it is always stored as a number.
        stmt.bindLong(2, value.getTransactionId());
        if (value.getAtk() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAtk());
        }
        if (value.getAmountAuthorized() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAmountAuthorized());
        }
        if (value.getAuthorizationCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAuthorizationCode());
        }
        if (value.getDateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDateTime());
        }
      }
    };
  }

  @Override
  public long insert(final AuthorizationEntity authorizationEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row.
      long _result = __insertionAdapterOfAuthorizationEntity.insertAndReturnId(authorizationEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertWithCardBalance(final TransactionDao transactionDao,
      final AuthorizationEntity authorizationEntity, final String cardBalance) {
    __db.beginTransaction();
    try {
      // The interface's default body does the work. Wrapping it in one transaction makes every
      // write it makes on this database commit together, or none of them if it throws.
      long _result = AuthorizationDao.DefaultImpls.insertWithCardBalance(this, transactionDao, authorizationEntity, cardBalance);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor getAuthorizationByTransactionId(final long transactionID) {
    final String _sql = "SELECT * FROM authorizations WHERE authorization_transaction_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, transactionID);
    // The query runs at once, and the Cursor stays open until the caller closes it.
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  @Override
  public Cursor getAuthorizationByAtk(final String atk) {
    final String _sql = "SELECT * FROM authorizations WHERE authorization_atk = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null atk is bound as NULL. Because `= NULL` is never true in SQL, the cursor then comes
    // back empty.
    if (atk == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, atk);
    }
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  @Override
  public Cursor getAuthorizationByQuery(final SupportSQLiteQuery query) {
    // The caller's query runs unchanged, with whatever SQL and bindings it carries.
    final Cursor _result = __db.query(query);
    return _result;
  }
}
