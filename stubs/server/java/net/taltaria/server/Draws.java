package net.taltaria.server;

import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Draws of the server replacement (stand-in for the app's unreachable server): each lottery has a
 * schedule of issues and a rule for its numbers; the numbers of an issue come from a generator seeded
 * by lottery id + issue, so the same moment always gives the same draws.
 * A new lottery is one more entry in {@link #LOTTERIES}: its schedule and its numbers rule.
 */
public class Draws {

    public static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter ISSUE_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Lotteries by id, in the order the lottery list hands them out. */
    public static final Map<String, Lottery> LOTTERIES = new LinkedHashMap<String, Lottery>();

    static {
        // 快三: 每天 08:40 开售, 08:50 至 22:00 每 10 分钟一期, 共 80 期; 三个骰子 1-6, 从小到大
        Schedule k3 = new Daily(LocalTime.of(8, 50), 10, 80);
        add(new Lottery("ahk3", "安徽快三", k3, Draws::k3));
        add(new Lottery("hubk3", "湖北快三", k3, Draws::k3));
        add(new Lottery("jlk3", "吉林快三", k3, Draws::k3));
        add(new Lottery("jsk3", "江苏快三", k3, Draws::k3));
        add(new Lottery("nmk3", "内蒙快三", k3, Draws::k3));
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

    private static long seed(String text) {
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
