/*
 * Declares an empty package-private abstract class that has no members.
 */
package com.pelbenor.sdk.plugin.vsgogopkplugin.autobahn;

abstract class Doxygen {
}
