/*
 * Value object naming, for one currency pair, a price source, a feed source and a code, all as
 * strings. equals compares all four fields with null equal only to null, and hashCode mixes the
 * same four fields. Equal objects therefore hash alike and can serve as map keys or set members.
 * The setters change fields in place, so changing an instance already stored in a hash collection
 * changes its hash.
 */
package com.db.reflex.database.data;

/**
*  Encapsulates Reuters Feed configuration.
*/
public class ReutersFeedConfig {

    private String ccyPair;
    private String priceSource;
    private String reutersSource;
    private String ric;

    public ReutersFeedConfig( String ccyPair, String priceSource, String reutersSource, String ric ) {
        this.ccyPair = ccyPair;
        this.priceSource = priceSource;
        this.reutersSource = reutersSource;
        this.ric = ric;
    }

    public String getCcyPair() {
        return ccyPair;
    }

    public void setCcyPair( String ccyPair ) {
        this.ccyPair = ccyPair;
    }

    public String getPriceSource() {
        return priceSource;
    }

    public void setPriceSource( String priceSource ) {
        this.priceSource = priceSource;
    }

    public String getReutersSource() {
        return reutersSource;
    }

    public void setReutersSource( String reutersSource ) {
        this.reutersSource = reutersSource;
    }

    public String getRic() {
        return ric;
    }

    public void setRic( String ric ) {
        this.ric = ric;
    }

    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        // Comparing getClass() means an instance of a subclass is never equal to an instance of
        // this class, even with the same four fields.
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        ReutersFeedConfig that = ( ReutersFeedConfig ) o;

        // Each test is null-safe: two nulls match, and a null against a non-null value returns
        // false without calling equals on null.
        if ( ccyPair != null ? !ccyPair.equals( that.ccyPair ) : that.ccyPair != null ) {
            return false;
        }
        if ( priceSource != null ? !priceSource.equals( that.priceSource ) : that.priceSource != null ) {
            return false;
        }
        if ( reutersSource != null ? !reutersSource.equals( that.reutersSource ) : that.reutersSource != null ) {
            return false;
        }
        if ( ric != null ? !ric.equals( that.ric ) : that.ric != null ) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        // A null field adds 0. Multiplying the running result by 29 before each field makes the
        // order of fields matter, so swapped values usually hash differently.
        result = ( ccyPair != null ? ccyPair.hashCode() : 0 );
        result = 29 * result + ( priceSource != null ? priceSource.hashCode() : 0 );
        result = 29 * result + ( reutersSource != null ? reutersSource.hashCode() : 0 );
        result = 29 * result + ( ric != null ? ric.hashCode() : 0 );
        return result;
    }

    public String toString() {
        // Produces, for example, "[ReutersFeedConfig, ccyPair=EURUSD, priceSource=null,
        // reutersSource=X, ric=Y]", with a null printed as "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append( "[ReutersFeedConfig, ccyPair=" ).append( ccyPair )
                .append( ", priceSource=" ).append( priceSource )
                .append( ", reutersSource=" ).append( reutersSource )
                .append( ", ric=" ).append( ric )
                .append( "]" );
        return buffer.toString();
    }
}
