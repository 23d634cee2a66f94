package com.galrifen.md.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a DAO's @Query text as Room does: each :name takes the next argument in order of
 * appearance, and a list or array argument becomes one placeholder per element (IN (:list)).
 */
final class DaoSql {
  private static final Pattern PARAM = Pattern.compile(":[A-Za-z_][A-Za-z0-9_]*");

  private DaoSql() {
  }

  /** Expands the placeholders of sql into out[0] and returns the flat bind values. */
  static List<Object> expand(String sql, Object[] args, String[] out) {
    final List<Object> values = new ArrayList<Object>();
    final StringBuilder _sb = StringUtil.newStringBuilder();
    final Matcher m = PARAM.matcher(sql);
    int last = 0;
    int i = 0;
    while (m.find()) {
      _sb.append(sql, last, m.start());
      final Object arg = args[i++];
      final Collection<?> items = arg instanceof Collection ? (Collection<?>) arg
          : arg instanceof Object[] ? Arrays.asList((Object[]) arg) : null;
      if (items != null) {
        StringUtil.appendPlaceholders(_sb, items.size());
        values.addAll(items);
      } else {
        _sb.append('?');
        values.add(arg);
      }
      last = m.end();
    }
    _sb.append(sql.substring(last));
    out[0] = _sb.toString();
    return values;
  }

  static void bind(SupportSQLiteProgram stmt, int index, Object value) {
    if (value == null) {
      stmt.bindNull(index);
    } else if (value instanceof Boolean) {
      stmt.bindLong(index, ((Boolean) value) ? 1 : 0);
    } else if (value instanceof Float || value instanceof Double) {
      stmt.bindDouble(index, ((Number) value).doubleValue());
    } else if (value instanceof Number) {
      stmt.bindLong(index, ((Number) value).longValue());
    } else {
      stmt.bindString(index, value.toString());
    }
  }

  static void bindAll(SupportSQLiteProgram stmt, Object... values) {
    for (int i = 0; i < values.length; i++) {
      bind(stmt, i + 1, values[i]);
    }
  }

  static <T> List<T> list(RoomDatabase __db, String sql, Function<Cursor, T> reader, Object... args) {
    final String[] _sql = new String[1];
    final List<Object> values = expand(sql, args, _sql);
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql[0], values.size());
    bindAll(_statement, values.toArray());
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<T> _result = new ArrayList<T>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(reader.apply(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  static <T> T first(RoomDatabase __db, String sql, Function<Cursor, T> reader, Object... args) {
    final List<T> _list = list(__db, sql, reader, args);
    return _list.isEmpty() ? null : _list.get(0);
  }

  static int update(RoomDatabase __db, String sql, Object... args) {
    final String[] _sql = new String[1];
    final List<Object> values = expand(sql, args, _sql);
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql[0]);
    bindAll(_stmt, values.toArray());
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      try {
        _stmt.close();
      } catch (IOException ignored) {
      }
    }
  }

  static String str(Cursor c, String column) {
    final int i = c.getColumnIndex(column);
    return i < 0 ? null : c.getString(i);
  }

  static long lng(Cursor c, String column) {
    final int i = c.getColumnIndex(column);
    return i < 0 ? 0 : c.getLong(i);
  }

  static Boolean nbool(Cursor c, String column) {
    final int i = c.getColumnIndex(column);
    return i < 0 || c.isNull(i) ? null : c.getInt(i) != 0;
  }
}
