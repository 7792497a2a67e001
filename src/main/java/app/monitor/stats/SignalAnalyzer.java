package app.monitor.stats;

/**
 * The estimator's analyzer. CNV2 hands it an anonymous instance, and nothing calls a member of it.
 */
public interface SignalAnalyzer {
}
