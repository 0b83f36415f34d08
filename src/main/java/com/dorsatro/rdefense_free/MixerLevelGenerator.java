/*
 * Declares an empty final class with no members or behaviour.
 */
package com.dorsatro.rdefense_free;

public final class MixerLevelGenerator {

}
