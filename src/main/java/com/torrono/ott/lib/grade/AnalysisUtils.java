/*
 * Numeric helpers for pitch detection on audio frames. They convert 16-bit samples to doubles,
 * apply a Hamming window, normalise a frame to peak 1, pick the strongest frequency from an
 * interleaved real/imaginary spectrum, and map a frequency to a semitone or diatonic-step number.
 * The array methods change the caller's array in place, and where an array is returned it is that
 * same object.
 */
package com.torrono.ott.lib.grade;

public class AnalysisUtils {
    static double MIN_FREQUENCY = 100;
    static double MAX_FREQUENCY = 2000;

    public static double[] addHamming(double[] samples) {
        int source_length = samples.length;
        for (int i = 0; i < source_length; i++) {
            // The weight is about 0.077 at both ends of the frame and 1.0 at its middle, where the
            // cosine is -1.
            samples[i] *= (0.53836 - 0.46164 * Math.cos(Math.PI * 2 * i / (source_length - 1)));
        }
        return samples;
    }

    public static double[] normaliza(double[] samples) {
        int source_length = samples.length;
        double moda = 0;
        for (int i = 0; i < source_length; i++) {
            if (Math.abs(samples[i]) > moda) {
                moda = Math.abs(samples[i]);
            }
        }
        // An all-zero frame has peak 0, so it is returned as it is rather than divided by zero.
        if (moda == 0) {
            return samples;
        }
        for (int i = 0; i < source_length; i++) {
            samples[i] /= moda;
        }
        return samples;
    }

    public static double devuelvePitch(double[] samples, int jRate) {
        double[] fft = samples;
        //calculate the range where we should find the fundamental
        int valorMin = (int) Math.round(MIN_FREQUENCY * fft.length / jRate);
        // The bounds are bin numbers. With 4096 values at 44100 Hz they are round(9.29)=9 and
        // round(185.76)=186, and the array must hold at least 2*valorMax+2 values.
        int valorMax = (int) Math.round(MAX_FREQUENCY * fft.length / jRate);
        int index = valorMin;
        //find the index of the maximum value in the specified range
        double freq = index;
        double maximum = 0;
        for (int i = valorMin; i <= valorMax; i++) {
            double norma = fft[2 * i] * fft[2 * i];
            norma += fft[2 * i + 1] * fft[2 * i + 1];
            double frecCalculada = ((double) (2 * i) * (double) jRate / (double) fft.length);
            // Each bin i is the complex value at 2i and 2i+1. Its squared magnitude is scaled by
            // the constant sqrt(100*2000)≈447.2 and divided by the bin frequency, which tilts the
            // choice toward lower bins.
            norma *= Math.pow(MIN_FREQUENCY * MAX_FREQUENCY, 0.5);
            norma /= frecCalculada;
            if (norma > maximum) {
                maximum = norma;
                index = i;
                // The array holds length/2 complex bins, so bin i lies at 2*i*jRate/length. In the
                // example above, bin 9 gives 2*9*44100/4096 ≈ 193.8 Hz.
                freq = 2 * index * (double) jRate / (double) fft.length;
            }
        }
        return freq;
    }

    public static int CalculationIndex(double frequency) {
        int index;
        // This is 57 plus 12*log2(f/440), since a log10 ratio divided by log10 2 equals log2. 440
        // Hz gives 57, 880 Hz gives 69 and 220 Hz gives 45.
        double calculationtemp = 57 + 12 * (Math.log10(frequency / 440)) / (Math.log10(2));
        index = (int) (Math.round(calculationtemp));
        return index;
    }

    public static int CalculationIndex2(double frequency) {
        int index;
        double calculationtemp = 57 + 12 * (Math.log10(frequency / 440)) / (Math.log10(2));
        index = (int) (Math.round(calculationtemp));
        // Octave index/12 gives seven steps each; the remainder is the position in the octave,
        // where 0 is C, because 57 (440 Hz A) has remainder 9.
        int temp = index % 12;
        switch (temp) {
            case 0:
                index = (index / 12) * 7;
                break;
            case 2:
                index = (index / 12) * 7 + 1;
                break;
            case 1:
                // Remainders 1, 3, 6, 8 and 10 lie between two naturals. If rounding went up, the
                // lower step is taken. For 277 Hz the value is about 48.99, which rounds to 49,
                // remainder 1, so the result is 4*7=28.
                if (calculationtemp < index) {
                    index = (index / 12) * 7;
                } else {
                    index = (index / 12) * 7 + 1;
                }
                break;
            case 3:
                if (calculationtemp < index) {
                    index = (index / 12) * 7 + 1;
                } else {
                    index = (index / 12) * 7 + 2;
                }
                break;
            case 4:
                index = (index / 12) * 7 + 2;
                break;
            case 5:
                index = (index / 12) * 7 + 3;
                break;
            case 6:
                if (calculationtemp < index) {
                    index = (index / 12) * 7 + 3;
                } else {
                    index = (index / 12) * 7 + 4;
                }
                break;
            case 7:
                index = (index / 12) * 7 + 4;
                break;
            case 8:
                if (calculationtemp < index) {
                    index = (index / 12) * 7 + 4;
                } else {
                    index = (index / 12) * 7 + 5;
                }
                break;
            case 9:
                index = (index / 12) * 7 + 5;
                break;
            case 10:
                if (calculationtemp < index) {
                    index = (index / 12) * 7 + 5;
                } else {
                    index = (index / 12) * 7 + 6;
                }
                break;
            case 11:
                index = (index / 12) * 7 + 6;
                break;
        }
        return index;
    }

    public static void convertToDouble(short[] input, double[] output) {
        // 1/32768 maps -32768..32767 onto -1.0 up to just below 1.0, and only as many values as
        // the shorter array holds are converted.
        final double scale = 1.0 / (1 << 15);
        for (int i = 0; i < Math.min(input.length, output.length); i++) {
            output[i] = scale * input[i];
        }
    }

    public static void intConvertToDouble(int[] input, double[] output) {
        final double scale = 1.0 / (1 << 15);
        // The loop covers the whole input, so output must be at least input.length long.
        for (int i = 0; i < input.length; i++) {
            output[i] = scale * input[i];
        }
    }

    public static void calc1(short[] input, int pos, int len) {
        for (int i = 0; i < len; i++) {
            if (i + pos < input.length) {
                // Shifting right by 2 divides by four, rounding toward negative infinity: -5
                // becomes -2 and 5 becomes 1. pos must not be negative, and the loop stops at the
                // end of the array.
                input[i + pos] = (short) (input[i + pos] >> 2);
            } else {
                break;
            }
        }
    }
}
