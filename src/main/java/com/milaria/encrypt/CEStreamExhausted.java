/*
 * An IOException subclass that adds no members, so only the default no-argument constructor
 * exists.
 */
package com.milaria.encrypt;

import java.io.IOException;

public class CEStreamExhausted extends IOException {

}
