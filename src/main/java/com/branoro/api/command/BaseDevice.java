/*
 * Empty base type that only marks subclasses as Serializable.
 */
package com.branoro.api.command;

import java.io.Serializable;

public class BaseDevice implements Serializable{
}
