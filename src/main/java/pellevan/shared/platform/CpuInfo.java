/*
 * Describes the processor. The vendor, plus a name built from family and machine, are read once
 * from system-on-chip files in the constructor. Maximum and minimum frequencies are recomputed on
 * every call from one value per core. A failed file read becomes an empty string or zero.
 */
package pellevan.shared.platform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okio.BufferedSource;
import okio.Okio;

import pellevan.shared.util.StringKt;

public final class CpuInfo implements SystemInfo.Processor {
    private final String cpuVendor;
    private final String cpuName;

    CpuInfo() {
        String vendor = readFile("sys/devices/soc0/vendor");
        if (vendor == null) {
            vendor = StringKt.emptyString();
        }
        this.cpuVendor = vendor;

        String family = readFile("sys/devices/soc0/family");
        if (family == null) {
            family = StringKt.emptyString();
        }

        String machine = readFile("sys/devices/soc0/machine");
        if (machine == null) {
            machine = StringKt.emptyString();
        }

        // The trim removes the joining space when a part is missing. For example, family X with an
        // empty machine gives X, and two empty parts give an empty name.
        this.cpuName = StringsKt.trim(family + " " + machine).toString();
    }

    private static final String readFile(String filename) {
        String str;

        try (BufferedSource source = Okio.buffer(Okio.source(new File(filename)))) {
            // Whitespace-only content becomes null, the same as an unreadable file.
            str = StringKt.trimOrNullIfBlank(source.readString(Charsets.UTF_8));
        } catch (Throwable e) {
            str = null;
        }

        return str;
    }

    // Reads a frequency in kHz from the given file and returns it in MHz, or 0 if unavailable
    public static final long readFrequency(CpuInfo cpuInfo, String filename) {
        long frequency;

        String frequencyStr = readFile(filename);
        if (frequencyStr != null) {
            try {
                // Integer division truncates, so 1804800 kHz gives 1804 MHz. Text that is not a
                // plain integer falls back to 0.
                frequency = Long.parseLong(frequencyStr) / 1000;
            } catch (Throwable e) {
                frequency = 0;
            }
        } else {
            frequency = 0;
        }

        return frequency;
    }

    @Override
    public int getCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    public long getFrequencyMax() {
        List<Long> freqs = new ArrayList<>();
        int cores = getCores();
        MaxFrequencyReader reader = new MaxFrequencyReader(this);

        for (int i = 0; i < cores; i++) {
            freqs.add(reader.invoke(i));
        }

        // availableProcessors is never below one, so the list always has an element and maxOrThrow
        // does not fail for an empty list.
        return CollectionsKt.maxOrThrow(freqs);
    }

    @Override
    public long getFrequencyMin() {
        List<Long> freqs = new ArrayList<>();
        int cores = getCores();
        MinFrequencyReader reader = new MinFrequencyReader(this);

        for (int i = 0; i < cores; i++) {
            freqs.add(reader.invoke(i));
        }

        return CollectionsKt.minOrThrow(freqs);
    }

    @Override
    public String getName() {
        return cpuName;
    }

    @Override
    public String getVendor() {
        return cpuVendor;
    }
}
