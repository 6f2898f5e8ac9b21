package meltarel.doubletaps;

import b.h.d.b_2;

/**
 * Declares no members of its own, so all behaviour comes from b_2.
 */
public class GenericFileProvider extends b_2 {}
