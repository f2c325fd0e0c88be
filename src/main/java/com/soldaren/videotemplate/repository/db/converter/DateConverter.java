/*
 * Converts between nullable epoch-millisecond Long values and java.util.Date so Room can persist
 * Date fields; null maps to null in both directions.
 */
package com.soldaren.videotemplate.repository.db.converter;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

}
