/*
 * Empty LitePal model that inherits its database operations from DataSupport.
 */
package com.vallerel.Model;

import org.litepal.crud.DataSupport;

public class MultimediaSqlite extends DataSupport {
}
