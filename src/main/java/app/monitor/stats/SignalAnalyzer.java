package app.monitor.stats;

/**
 * Receives the estimator's signal; CNV2 hands it an anonymous instance and nothing calls it yet.
 */
public interface SignalAnalyzer {
}
