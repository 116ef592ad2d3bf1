/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

/**
 * One area of the backend replacement: registers its endpoints in register (Backend lists the areas);
 * its own data is its own state class, read through State.area(Class).
 */
public interface Area {

	void register(Backend backend);
}
