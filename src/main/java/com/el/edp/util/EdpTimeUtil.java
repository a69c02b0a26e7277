/*
 * Converts between text and java.time values using fixed numeric layouts: year-month-day with
 * hyphens, hour:minute:second with colons, and the two joined by a space, plus year-month and
 * hour:minute variants used only for output. The formatting methods first shift an Instant into a
 * local date-time in the zone captured at class load, and most of them return an empty string for
 * null. The remaining methods turn dates and legacy Date values into Instants, report a zone's
 * current offset and align an instant to its local midnight.
 */
package com.el.edp.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

import static java.time.Instant.now;
import static java.time.temporal.ChronoField.DAY_OF_MONTH;
import static java.time.temporal.ChronoField.HOUR_OF_DAY;
import static java.time.temporal.ChronoField.MINUTE_OF_HOUR;
import static java.time.temporal.ChronoField.MONTH_OF_YEAR;
import static java.time.temporal.ChronoField.SECOND_OF_MINUTE;
import static java.time.temporal.ChronoField.YEAR;

public abstract class EdpTimeUtil {

  /**
   * The year is variable width and unpadded, so year 987 prints as 987, while month and day are
   * fixed at two digits; parsing therefore rejects a single-digit month such as 7 and needs 07.
   */
  private static final DateTimeFormatter DATE_FORMATTER =
    new DateTimeFormatterBuilder()
      .appendValue(YEAR)
      .appendLiteral('-')
      .appendValue(MONTH_OF_YEAR, 2)
      .appendLiteral('-')
      .appendValue(DAY_OF_MONTH, 2)
      .toFormatter();

  private static final DateTimeFormatter DATE_YM_FORMATTER =
    new DateTimeFormatterBuilder()
      .appendValue(YEAR)
      .appendLiteral('-')
      .appendValue(MONTH_OF_YEAR, 2)
      .toFormatter();

  /**
   * All three fields are required, so parsing 09:05 without seconds fails, and formatting never
   * prints fractions of a second.
   */
  private static final DateTimeFormatter CLOCK_FORMATTER =
    new DateTimeFormatterBuilder()
      .appendValue(HOUR_OF_DAY, 2)
      .appendLiteral(':')
      .appendValue(MINUTE_OF_HOUR, 2)
      .appendLiteral(':')
      .appendValue(SECOND_OF_MINUTE, 2)
      .toFormatter();

  private static final DateTimeFormatter CLOCK_HM_FORMATTER =
    new DateTimeFormatterBuilder()
      .appendValue(HOUR_OF_DAY, 2)
      .appendLiteral(':')
      .appendValue(MINUTE_OF_HOUR, 2)
      .toFormatter();

  private static final DateTimeFormatter TIME_FORMATTER =
    new DateTimeFormatterBuilder()
      .append(DATE_FORMATTER)
      .appendLiteral(' ')
      .append(CLOCK_FORMATTER)
      .toFormatter();

  // -----------------------------------------------------------------------
  public static LocalDate toLocalDate(final String localDate) {
    // Null passes through as null; text that does not match the layout throws
    // DateTimeParseException.
    return localDate == null ? null : LocalDate.parse(localDate, DATE_FORMATTER);
  }

  public static LocalTime toLocalTime(final String localTime) {
    return localTime == null ? null : LocalTime.parse(localTime, CLOCK_FORMATTER);
  }

  // -----------------------------------------------------------------------
  public static LocalDateTime toLocalDateTime(final String localDateTime) {
    // The date and clock parts must be separated by a single space, not the ISO letter T.
    return localDateTime == null ? null : LocalDateTime.parse(localDateTime, TIME_FORMATTER);
  }

  // -----------------------------------------------------------------------
  // timestamp to local date time, system default zone id
  public static final ZoneId DEFAULT_ZONE_ID = ZoneId.systemDefault();

  //-----------------------------------------------------------------------
  public static LocalDateTime asLocalTime(Instant instant) {
    return LocalDateTime.ofInstant(instant, DEFAULT_ZONE_ID);
  }

  // -----------------------------------------------------------------------
  public static String toLocalTimeString(TemporalAccessor temporal) {
    // convert to local time if it's instant
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    // A null temporal fails the instanceof test and reaches the empty-string branch; a temporal
    // lacking hour, minute or second, such as a LocalDate, makes format throw.
    return temporal == null ? "" : TIME_FORMATTER.format(temporal);
  }

  public static String toLocalDateString(TemporalAccessor temporal) {
    // convert to local time if it's instant
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    // LocalDate and LocalDateTime both work here, while a LocalTime lacks the date fields and
    // makes format throw.
    return temporal == null ? "" : DATE_FORMATTER.format(temporal);
  }

  public static String toLocalYmString(TemporalAccessor temporal) {
    // convert to local time if it's instant
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    return temporal == null ? "" : DATE_YM_FORMATTER.format(temporal);
  }

  public static String toLocalClockString(TemporalAccessor temporal) {
    // convert to local time if it's instant
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    return temporal == null ? "" : CLOCK_FORMATTER.format(temporal);
  }

  public static String toLocalHourMinuteString(TemporalAccessor temporal) {
    // convert to local time if it's instant
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    return temporal == null ? "" : CLOCK_HM_FORMATTER.format(temporal);
  }

  // -----------------------------------------------------------------------
  public static String toLocalTimeString(TemporalAccessor temporal, String pattern) {
    // convert to local time if it's instant
    if (temporal instanceof Instant) {
      temporal = asLocalTime((Instant) temporal);
    }
    // Unlike the methods above, null is not turned into an empty string here, and the pattern is
    // compiled on every call.
    return DateTimeFormatter.ofPattern(pattern).format(temporal);
  }

  // -----------------------------------------------------------------------
  public static Instant instantOf(final ZoneId base, final LocalDate date) {
    return date.atStartOfDay(base).toInstant();
  }

  public static Instant instantOfUtc(final LocalDate utcDate) {
    // Multiplies the epoch day by 86400 seconds with no zone involved, so epoch day 1 gives 86400
    // seconds after the epoch and negative days give earlier instants.
    return Instant.ofEpochSecond(utcDate.toEpochDay() * ChronoUnit.DAYS.getDuration().getSeconds());
  }

  public static Instant instantOfUtc(final Date date) {
    return Instant.ofEpochMilli(date.getTime());
  }

  // -----------------------------------------------------------------------
  public static ZoneOffset offsetOf(ZoneId zoneId) {
    // Uses the offset in force now, so for a zone with daylight saving the result depends on when
    // it is called.
    return zoneId.getRules().getOffset(now());
  }

  /**
   * align instant to the start of its day in the given zone
   *
   * @param instant instant to align zone
   * @param zoneId  zone id
   * @return aligned instant
   */
  public static Instant alignZone(Instant instant, ZoneId zoneId) {
    // The offset is the one in force at the local midnight of that day, not at the given instant.
    LocalDateTime localDate = LocalDateTime.ofInstant(instant, zoneId)
      .truncatedTo(ChronoUnit.DAYS);
    ZoneOffset offset = zoneId.getRules().getOffset(localDate);
    // Example: 15:30 local time in a +08:00 zone truncates to 00:00 the same day, and subtracting
    // the offset gives 16:00 UTC on the previous day.
    return localDate.toInstant(offset);
  }

}
