/*
 * Declares an empty User class with no fields or members.
 */
package com.galnelor.back.model.data

class User
