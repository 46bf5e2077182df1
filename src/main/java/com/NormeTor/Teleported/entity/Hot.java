/*
 * Empty abstract base that lets HotAuthor and HotPic be handled as one type.
 */
package com.NormeTor.Teleported.entity;

public abstract class Hot {
}
