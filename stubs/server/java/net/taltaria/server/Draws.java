package net.taltaria.server;

import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Draws of the server replacement (stand-in for the app's unreachable server): each lottery has a
 * schedule of issues and a rule for its numbers; the numbers of an issue come from a generator seeded
 * by lottery id + issue, so the same moment always gives the same draws.
 * A new lottery is one more entry in {@link #LOTTERIES}: its schedule and its numbers rule.
 */
public class Draws {

    public static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter ISSUE_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** The moment (epoch s) in Beijing time, e.g. pattern "yyyy-MM-dd HH:mm". */
    static String format(String pattern, long seconds) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(seconds).atZone(BEIJING));
    }

    /** Lotteries by id, in the order the lottery list hands them out. */
    public static final Map<String, Lottery> LOTTERIES = new LinkedHashMap<String, Lottery>();

    /** The other lotteries of the draw-number screens (not in the 快三 lottery list), by id. */
    public static final Map<String, Lottery> OTHERS = new LinkedHashMap<String, Lottery>();

    static {
        // 快三: 每天 08:40 开售, 08:50 至 22:00 每 10 分钟一期, 共 80 期; 三个骰子 1-6, 从小到大
        Schedule k3 = new Daily(LocalTime.of(8, 50), 10, 80);
        add(new Lottery("ahk3", "安徽快三", k3, Draws::k3));
        add(new Lottery("hubk3", "湖北快三", k3, Draws::k3));
        add(new Lottery("jlk3", "吉林快三", k3, Draws::k3));
        add(new Lottery("jsk3", "江苏快三", k3, Draws::k3));
        add(new Lottery("nmk3", "内蒙快三", k3, Draws::k3));

        // 福彩3D、排列三、排列五 每天一期; 双色球 周二四日, 大乐透 周一三六, 七乐彩 周一三五, 七星彩 周二五日;
        // 期号 = 年份 + 当年第几期
        Schedule fc = new Weekly(LocalTime.of(21, 15), false);
        Schedule tc = new Weekly(LocalTime.of(20, 30), false);
        other(new Lottery("3d", "福彩3D", fc, r -> digits(r, 3)));
        other(new Lottery("p3", "排列三", tc, r -> digits(r, 3)));
        other(new Lottery("p5", "排列五", tc, r -> digits(r, 5)));
        other(new Lottery("ssq", "双色球", new Weekly(LocalTime.of(21, 15), false, DayOfWeek.TUESDAY,
                DayOfWeek.THURSDAY, DayOfWeek.SUNDAY), r -> balls(r, 33, 6, 16, 1)));
        other(new Lottery("dlt", "大乐透", new Weekly(LocalTime.of(20, 30), false, DayOfWeek.MONDAY,
                DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY), r -> balls(r, 35, 5, 12, 2)));
        other(new Lottery("qlc", "七乐彩", new Weekly(LocalTime.of(21, 15), false, DayOfWeek.MONDAY,
                DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY), Draws::qlc));
        other(new Lottery("qxc", "七星彩", new Weekly(LocalTime.of(20, 30), false, DayOfWeek.TUESDAY,
                DayOfWeek.FRIDAY, DayOfWeek.SUNDAY), r -> digits(r, 7)));
        // 高频: 11选5 五个 01-11, 时时彩 五位数字, 快乐十分 八个 01-20
        other(new Lottery("sd115", "山东11选5", new Daily(LocalTime.of(8, 35), 10, 87), r -> pick(r, 11, 5)));
        other(new Lottery("gd115", "广东11选5", new Daily(LocalTime.of(9, 10), 10, 84), r -> pick(r, 11, 5)));
        other(new Lottery("jx115", "江西11选5", new Daily(LocalTime.of(9, 10), 10, 84), r -> pick(r, 11, 5)));
        other(new Lottery("cqssc", "重庆时时彩", new Daily(LocalTime.of(10, 0), 10, 72), r -> digits(r, 5)));
        other(new Lottery("jxssc", "江西时时彩", new Daily(LocalTime.of(9, 10), 10, 84), r -> digits(r, 5)));
        other(new Lottery("xjssc", "新疆时时彩", new Daily(LocalTime.of(10, 10), 10, 96), r -> digits(r, 5)));
        other(new Lottery("tjssc", "天津时时彩", new Daily(LocalTime.of(9, 10), 10, 84), r -> digits(r, 5)));
        other(new Lottery("cqkl10", "重庆快乐十分", new Daily(LocalTime.of(10, 3), 10, 78), r -> pick(r, 20, 8)));
    }

    private static void other(Lottery lottery) {
        OTHERS.put(lottery.id, lottery);
    }

    /** {@code count} digits 0-9, repeats allowed. */
    static List<String> digits(Random random, int count) {
        List<String> numbers = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            numbers.add(String.valueOf(random.nextInt(10)));
        }
        return numbers;
    }

    /** {@code count} different numbers of 01..max in the order drawn. */
    private static List<String> pick(Random random, int max, int count) {
        List<Integer> pool = new ArrayList<Integer>();
        for (int i = 1; i <= max; i++) {
            pool.add(i);
        }
        List<String> numbers = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            numbers.add(String.format("%02d", pool.remove(random.nextInt(pool.size()))));
        }
        return numbers;
    }

    /** {@code front} of 01..frontMax sorted, then "+", then {@code back} of 01..backMax sorted. */
    private static List<String> balls(Random random, int frontMax, int front, int backMax, int back) {
        List<String> numbers = pick(random, frontMax, front);
        Collections.sort(numbers);
        List<String> backs = pick(random, backMax, back);
        Collections.sort(backs);
        numbers.add("+");
        numbers.addAll(backs);
        return numbers;
    }

    /** 七乐彩: seven of 01-30 sorted, "+", the special number from the rest. */
    private static List<String> qlc(Random random) {
        List<String> drawn = pick(random, 30, 8);
        List<String> numbers = new ArrayList<String>(drawn.subList(0, 7));
        Collections.sort(numbers);
        numbers.add("+");
        numbers.add(drawn.get(7));
        return numbers;
    }

    private static void add(Lottery lottery) {
        LOTTERIES.put(lottery.id, lottery);
    }

    private static List<String> k3(Random random) {
        Integer[] dice = {random.nextInt(6) + 1, random.nextInt(6) + 1, random.nextInt(6) + 1};
        Arrays.sort(dice);
        List<String> numbers = new ArrayList<String>();
        for (Integer d : dice) {
            numbers.add(String.valueOf(d));
        }
        return numbers;
    }

    public static class Lottery {
        public final String id;
        public final String name;
        public final Schedule schedule;
        public final Numbers numbers;

        public Lottery(String id, String name, Schedule schedule, Numbers numbers) {
            this.id = id;
            this.name = name;
            this.schedule = schedule;
            this.numbers = numbers;
        }

        /** The drawn issues at nowMillis, newest first: skip the newest {@code skip}, then at most {@code count}. */
        public List<Draw> latest(long nowMillis, int skip, int count) {
            List<Draw> draws = new ArrayList<Draw>();
            Slot slot = schedule.last(nowMillis);
            for (int i = 0; i < skip && slot != null; i++) {
                slot = schedule.before(slot);
            }
            while (slot != null && draws.size() < count) {
                draws.add(draw(slot));
                slot = schedule.before(slot);
            }
            return draws;
        }

        public Draw draw(Slot slot) {
            return new Draw(slot, Collections.unmodifiableList(numbers.draw(new Random(seed(id + "/" + slot.issue)))));
        }
    }

    /** Issue slots of a lottery. */
    public interface Schedule {
        /** The newest slot drawn at or before nowMillis. */
        Slot last(long nowMillis);

        /** The slot before the given one. */
        Slot before(Slot slot);
    }

    /** Numbers of one draw, from the seeded generator. */
    public interface Numbers {
        List<String> draw(Random random);
    }

    public static class Slot {
        public final LocalDate date;
        public final int seq;
        public final String issue;
        /** Draw time, epoch seconds. */
        public final long time;

        public Slot(LocalDate date, int seq, String issue, long time) {
            this.date = date;
            this.seq = seq;
            this.issue = issue;
            this.time = time;
        }
    }

    public static class Draw {
        public final String issue;
        /** Draw time, epoch seconds. */
        public final long time;
        public final List<String> numbers;

        Draw(Slot slot, List<String> numbers) {
            this.issue = slot.issue;
            this.time = slot.time;
            this.numbers = numbers;
        }
    }

    /** {@code count} draws a day, every {@code interval} minutes from {@code first} (Beijing time); issue yyyyMMdd + 3-digit sequence. */
    public static class Daily implements Schedule {
        private final LocalTime first;
        private final int interval;
        private final int count;

        public Daily(LocalTime first, int interval, int count) {
            this.first = first;
            this.interval = interval;
            this.count = count;
        }

        @Override
        public Slot last(long nowMillis) {
            ZonedDateTime now = Instant.ofEpochMilli(nowMillis).atZone(BEIJING);
            LocalDate date = now.toLocalDate();
            long minutes = (now.toLocalTime().toSecondOfDay() - first.toSecondOfDay()) / 60;
            if (now.toLocalTime().isBefore(first)) {
                return slot(date.minusDays(1), count);
            }
            return slot(date, (int) Math.min(count, minutes / interval + 1));
        }

        @Override
        public Slot before(Slot slot) {
            return slot.seq > 1 ? slot(slot.date, slot.seq - 1) : slot(slot.date.minusDays(1), count);
        }

        private Slot slot(LocalDate date, int seq) {
            long time = date.atTime(first.plusMinutes((long) (seq - 1) * interval)).atZone(BEIJING).toEpochSecond();
            return new Slot(date, seq, date.format(ISSUE_DATE) + String.format("%03d", seq), time);
        }
    }

    /**
     * Draws at {@code time} (Beijing) on the given days of the week (every day when none); issue =
     * year (yyyy, or yy when shortYear) + the 3-digit count of draw days in that year up to the day.
     */
    public static class Weekly implements Schedule {
        private final LocalTime time;
        private final boolean shortYear;
        private final Set<DayOfWeek> days;

        public Weekly(LocalTime time, boolean shortYear, DayOfWeek... days) {
            this.time = time;
            this.shortYear = shortYear;
            this.days = days.length == 0 ? EnumSet.allOf(DayOfWeek.class) : EnumSet.copyOf(Arrays.asList(days));
        }

        @Override
        public Slot last(long nowMillis) {
            ZonedDateTime now = Instant.ofEpochMilli(nowMillis).atZone(BEIJING);
            LocalDate date = now.toLocalTime().isBefore(time) ? now.toLocalDate().minusDays(1) : now.toLocalDate();
            return slot(drawDay(date));
        }

        @Override
        public Slot before(Slot slot) {
            return slot(drawDay(slot.date.minusDays(1)));
        }

        private LocalDate drawDay(LocalDate date) {
            while (!days.contains(date.getDayOfWeek())) {
                date = date.minusDays(1);
            }
            return date;
        }

        private Slot slot(LocalDate date) {
            int seq = 0;
            for (LocalDate d = date.withDayOfYear(1); !d.isAfter(date); d = d.plusDays(1)) {
                if (days.contains(d.getDayOfWeek())) {
                    seq++;
                }
            }
            String year = String.valueOf(date.getYear());
            return new Slot(date, seq, (shortYear ? year.substring(2) : year) + String.format("%03d", seq),
                    date.atTime(time).atZone(BEIJING).toEpochSecond());
        }
    }

    static long seed(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            long seed = 0;
            for (int i = 0; i < 8; i++) {
                seed = (seed << 8) | (md5[i] & 0xff);
            }
            return seed;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
