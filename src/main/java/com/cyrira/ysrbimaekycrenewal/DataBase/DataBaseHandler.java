/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.cyrira.ysrbimaekycrenewal.DataBase;

public class DataBaseHandler {
}
