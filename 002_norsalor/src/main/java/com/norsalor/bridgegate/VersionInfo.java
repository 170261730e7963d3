/*
 * Represents a version as major and minor numbers, an optional patch number and an optional info
 * tag, and puts versions in order. A static Ordering compares major, then minor, then patch, then
 * info, and both compareTo and newerThan delegate to it. The info step strips digits to find the
 * tag kind, then compares the extracted digits as numbers, then compares the raw text. The with
 * methods return new instances because every field is final.
 */
package com.norsalor.bridgegate;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public class VersionInfo implements Serializable, Comparable<VersionInfo> {

    public final int major, minor;
    public final Optional<Integer> patch;
    public final Optional<String> info;

    /**
     * Only major and minor are range-checked; patch and info are stored as given, so a negative
     * patch is accepted.
     */
    public VersionInfo(int major, int minor, Optional<Integer> patch, Optional<String> info) {
        Preconditions.checkArgument(major >= 0, "Major version must be >= 0");
        Preconditions.checkArgument(minor >= 0, "Minor version must be >= 0");
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.info = info;
    }

    private static final Ordering<VersionInfo> comparator = new Ordering<VersionInfo>() {
        @Override
        public int compare(VersionInfo o1, VersionInfo o2) {
            // Each step runs only when all earlier fields are equal. infoComparator is read when
            // compare runs, after class initialization, so its later declaration does no harm.
            return ComparisonChain.start()
                    .compare(o1.major, o2.major)
                    .compare(o1.minor, o2.minor)
                    .compare(o1.patch, o2.patch, optionalCompare(natural()))
                    .compare(o1.info, o2.info, infoComparator)
                    .result();
        }
    };

    // Orders by tag kind (alpha < beta < rc < none < empty), then by the digits in the tag, then textually
    private static final Comparator<Optional<String>> infoComparator = new Comparator<Optional<String>>() {
        // A tag kind that is not in this list gets index -1 from indexOf, so it sorts before
        // alpha.
        private List<Optional<String>> ordering = ImmutableList.of(
                Optional.of("alpha"),
                Optional.of("beta"),
                Optional.of("rc"),
                Optional.empty(),
                Optional.of("")
        );
        // Lowercasing puts "RC1" and "rc1" under the same kind.
        private Function<String, String> stripNumbers = s -> s.replaceAll("\\d", "").toLowerCase();
        // A tag with no digits yields zero, so "beta" and "beta0" tie at this step.
        private Function<String, BigInteger> toNumber = s -> {
            String stripped = s.replaceAll("\\D", "");
            return stripped.isEmpty() ? BigInteger.ZERO : new BigInteger(stripped);
        };
        @Override
        public int compare(Optional<String> obj1, Optional<String> obj2) {
            int firstCompare = Ordering.natural().compare(
                    ordering.indexOf(obj1.map(stripNumbers)),
                    ordering.indexOf(obj2.map(stripNumbers))
            );
            if(firstCompare != 0) {
                return firstCompare;
            }
            // Comparing as numbers puts "rc2" before "rc10", where a plain text comparison would
            // put "rc10" first.
            int secondCompare = optionalCompare(Ordering.natural()).compare(obj1.map(toNumber), obj2.map(toNumber));
            if(secondCompare != 0) {
                return secondCompare;
            }
            // The final text comparison keeps distinct tags such as "RC1" and "rc1" from comparing
            // as equal.
            return VersionInfo.<String>optionalCompare(Ordering.natural()).compare(obj1, obj2);
        }
    };
    @Override
    public int compareTo(VersionInfo other) {
        return comparator.compare(this, other);
    }

    /**
     * Present values are compared with tc, a present value is greater than an empty one, and two
     * empty values are equal.
     */
    private static <T> Comparator<Optional<T>> optionalCompare(final Comparator<T> tc) {
        return (o1, o2) -> {
            if(o1.isPresent() && o2.isPresent()) {
                return tc.compare(o1.get(), o2.get());
            }
            if(o1.isPresent()) {
                return 1;
            }
            if(o2.isPresent()) {
                return -1;
            }
            return 0;
        };
    }
    
    public VersionInfo withMajor(int major) {
        return new VersionInfo(major, this.minor, this.patch, this.info);
    }
    public VersionInfo withMinor(int minor) {
        return new VersionInfo(this.major, minor, this.patch, this.info);
    }
    public VersionInfo withPatch(Optional<Integer> patch) {
        return new VersionInfo(this.major, this.minor, patch, this.info);
    }
    public VersionInfo withInfo(Optional<String> newInfo) {
        return new VersionInfo(this.major, this.minor, this.patch, newInfo);
    }

    public float toFloat() {
        // For example, 1.2.3 gives 1 + 0.2 + 0.0003, about 1.2003; a missing patch adds nothing.
        return (1f * major) + (0.1f * minor) + patch.map(p -> p * 0.0001f).orElse(0f);
    }

    /**
     * A version with no patch number counts as a development version.
     */
    public boolean isDevelopment() {
        return !patch.isPresent();
    }

    public boolean newerThan(VersionInfo other) {
        return comparator.compare(this, other) > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VersionInfo that = (VersionInfo) o;
        if(that == null) {
            return false;
        }
        return major == that.major &&
                minor == that.minor &&
                Objects.equals(patch, that.patch) &&
                Objects.equals(info, that.info);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal versions have the same hash
        // code.
        return Objects.hash(major, minor, patch, info);
    }

    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(this)
                .add("major", major)
                .add("minor", minor)
                .add("patch", patch)
                .add("info", info)
                .toString();
    }

    // Matches the 0.0.0 placeholder with empty info by hash
    public boolean wasBadFormat() {
        return Objects.hash(major, minor, patch, info) == Objects.hash(
                Integer.parseInt("0"),
                Integer.parseInt("0"),
                Optional.of(Integer.decode("0")),
                Optional.of("")
        );
    }
}
