package com.db.reflex.database.data;

/**
  * value objects used to hold DB data retrieved from the AppData table. These
  * values essentially configure the application to run in a certain way. In
  * order that objects may be used in collections and trees the <tt>ApplicationData</tt>
  * implements the <tt>equals, hashCode, compareTo</tt> and <tt>toString</tt> methods.
  * i.e. applicationDatum('current_locking_user', 'userA') = applicationDatum('current_locking_user', 'userA')
  * but applicationDatum('current_locking_user', 'userB') != applicationDatum('current_locking_user', 'userA')
  * the <tt>compareTo</tt> comparison is first by <i>order</i> and then by <i>value</i>
 */
public class ApplicationData implements Comparable {
   public String value;
   public int    order;

   /** Constructs a new <tt>ApplicationData</tt>
     * @param value adopted around this value
     * @param order in position <tt>order</tt>
   */
   public ApplicationData( String value, int order ) {
      this.value = value;
      this.order = order;
   }

   public String getValue() {
      return value;
   }

   public int getOrder() {
      return order;
   }

   /**
     * Compares this <tt>ApplicationData</tt>'s values to another object.
     * @param o Object to compare to.
     */
   public boolean equals( Object o ) {
      /* handle degenerate cases */
      if( null == o ) return false;
      if( !( o instanceof ApplicationData ) ) return false;

      ApplicationData other = ( ApplicationData )o;

      // Two null values are equal only when their orders match, so null is treated as an ordinary
      // value here.
      if( ( ( null == value ) && ( null == other.value ) ) ) {
         /* handle degenerate case of equality  */
         if( order == other.order ) {
            return true;
         }

         return false;
      }

      if( ( ( null == value ) || ( null == other.value ) ) ) {
         /* other degenerate case */
         return false;
      }

      /* both null cases checked so assume this is normal */
      if( value.equals( other.value ) ) {
         /* values are equal now check order */
         if( order == other.order ) {
            return true;
         }

         return false;
      }
      else {
         /* values not equal */
         return false;
      }
   }

   /**
     * Hashes the value and the order, the fields <tt>equals</tt> compares.
   */
   public int hashCode() {
      return ( ( null == value ) ? 0 : value.hashCode() ) * 31 + order;
   }

   /**
     * Compares this <tt>ApplicationData</tt>'s values to another object.
     * @param o Object to compare to.
     * @throws ClassCastException thrown if <tt>o</tt> is not a <tt>ApplicationData</tt>.
     */
   public int compareTo( Object o ) {
      /* clumsy but ok   !! */
      // The cast makes the call resolve to the typed overload rather than recursing into this
      // method.
      return compareTo( ( ApplicationData )o );
   }

   /**
     * Compares this <tt>ApplicationData</tt>'s values to another.
     */
   public int compareTo( ApplicationData o ) {
      /* order is compared first, value resolves ties **/
      if( order != o.order ) {
         // Subtraction can overflow when the orders lie far apart in sign, for example
         // Integer.MIN_VALUE minus 1.
         return order - o.order;
      }

      // A null value on either side throws NullPointerException here, although equals accepts null
      // values.
      return value.compareTo( o.value );
   }

   public String toString() {
      return "[" + value + ", " + order + "]";
   }
}
