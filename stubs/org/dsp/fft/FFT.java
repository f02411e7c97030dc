/*
 * Stand-in for org.dsp.fft.FFT, a small FFT library that no registry serves, with the calls
 * Record makes: new FFT(n) and forward(a), a complex transform in place of n interleaved
 * re/im pairs. It hands on to JTransforms.
 */
package org.dsp.fft;

import org.jtransforms.fft.DoubleFFT_1D;

public class FFT {
    private final DoubleFFT_1D fft;

    public FFT(int n) {
        fft = new DoubleFFT_1D(n);
    }

    public void forward(double[] a) {
        fft.complexForward(a);
    }
}
