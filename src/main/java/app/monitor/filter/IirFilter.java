package app.monitor.filter;

/**
 * Realtime IIR filter.
 */
public class IirFilter {

    public double[] a;
    public double[] b;

    public double[] inputHistory;
    public double[] outputHistory;

    /**
     * Coefficient arrays are kept by reference. a needs at least one entry and a nonzero a[0].
     * History lengths follow b and a.
     */
    public IirFilter(double[] coeffsA, double[] coeffsB)
    {
        this.a = coeffsA;
        this.b = coeffsB;

        // initialize input history
        this.inputHistory = new double[this.b.length];
        for (int i = 0; i < this.b.length; i++)
            this.inputHistory[i] = 0.0;

        // initialize output history
        this.outputHistory = new double[this.a.length];
        for (int i = 0; i < this.a.length; i++)
            this.outputHistory[i] = 0.0;
    }

    public double filter(double sampleIn)
    {

        double output = 0;

        // shift the old inputs
        for (int i = this.inputHistory.length-1; i > 0; i--) {
            this.inputHistory[i] = this.inputHistory[i - 1];
        }

        // put in new sample
        this.inputHistory[0] = sampleIn;

        // outputHistory[i-1] pairs with a[i], so a[1] weights the previous output.
        for (int i = 1; i < this.a.length; i++) {
            output -= this.outputHistory[i-1] * this.a[i];
        }

        // calculate new output sample
        for (int i = 0; i < this.b.length; i++) {
            output += this.inputHistory[i] * this.b[i];
        }
        // Dividing by a[0] normalizes, so coefficients need not be pre-scaled.
        output = output / this.a[0];

        // shift the old outputs
        for (int i = this.outputHistory.length-1; i > 0; i--)
            this.outputHistory[i] = this.outputHistory[i - 1];

        // put output coefficient in output history
        this.outputHistory[0] = output;

        return output;
    }
}
