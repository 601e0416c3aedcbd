/*
 * An empty class with no fields, methods or behaviour beyond Object's.
 */
package engine.world;

public class GameObject {}
