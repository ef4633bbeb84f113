/*
 * Runs the given loader inside a suspend call and returns its list.
 */
package com.allelio.app

suspend fun loadPickItems(load: () -> List<String>) = load()
