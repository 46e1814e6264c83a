package com.ralbetec.jalnoren.core.mvp;

import java.io.Serializable;

/**
 * Base of the data beans the server sends (read with Gson, handed between pages).
 */
public class BaseModel implements Serializable {
}
