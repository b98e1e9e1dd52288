/**
 * Exports com.ats and depends on the exp4j expression library.
 */
module ats.automated.math {
	exports com.ats;
	requires exp4j;
}
