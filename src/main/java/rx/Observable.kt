/*
 * Declares a class with only a no-argument constructor, holding no state and no behaviour.
 */
package rx

class Observable() {

}
