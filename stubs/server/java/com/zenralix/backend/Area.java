/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

/**
 * One area of the backend replacement: a class in this package whose name ends in "Area", with a
 * public no-arg constructor, registers its endpoints in register. Backend finds every such class by
 * itself, so a new area only adds its own file (and, for its own data, its own state class read
 * through State.area(Class)).
 */
public interface Area {

	void register(Backend backend);
}
