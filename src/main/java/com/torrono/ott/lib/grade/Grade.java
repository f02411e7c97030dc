/*
 * Declares an empty public class with no members.
 */
package com.torrono.ott.lib.grade;

public class Grade {
}
