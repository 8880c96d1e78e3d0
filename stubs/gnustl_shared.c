/* Stand-in for the Android NDK's C++ runtime library gnustl_shared, which PointJniUtil loads before
 * pointmap-lib. On Linux the C++ runtime comes with the system, so this library is empty. */
