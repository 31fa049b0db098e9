/*
 * Plain holder for one review submission: location, text, reviewer, email and rating.
 */
package com.miviro.miviRoBussiness.models

class Feedback(var location_id: String?,
               var review: String?,
               var reviewer: String?,
               var email: String?,
               var rating: Int)
