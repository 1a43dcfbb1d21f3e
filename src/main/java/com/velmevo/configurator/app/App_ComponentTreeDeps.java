/*
 * An empty final class; it holds no fields, methods or behaviour.
 */
package com.velmevo.configurator.app;

public final class App_ComponentTreeDeps {
}
