/*
 * Declares the lookup and persistence contract for three security entities: authentication keys,
 * permissions and security identifiers. Each entity has a get by an Object id, a save that takes
 * an IContext and returns a boolean, and a delete that takes an IContext and returns nothing. Only
 * these save and delete calls take a context; every lookup takes plain ids, strings or directory
 * objects. Permission lookups narrow by object, subject and type, and by organization or
 * localization filters, each paired with an int filter type.
 */
package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.security.domain.AuthenticationKey;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.security.domain.SecurityIdentifier;

public interface BaseSecurityManager
{

    /**
     * The id is typed as Object, so this contract does not fix the key type of the store.
     */
    public AuthenticationKey getAuthenticationKey( Object id );

    public boolean saveAuthenticationKey( IContext ctx, AuthenticationKey entity );

    public void deleteAuthenticationKey( IContext ctx, AuthenticationKey entity );

    public AuthenticationKey getAuthenticationByKey( String key );

    /**
     * One user can match several keys, so the result is a QueryResult rather than a single key.
     */
    public QueryResult<AuthenticationKey> getAuthenticationByUser( User user );

    public Permission getPermission( Object id );

    public boolean savePermission( IContext ctx, Permission entity );

    public void deletePermission( IContext ctx, Permission entity );

    public QueryResult<Permission> getGenericPermissionsByObject( String id );

    public QueryResult<Permission> getGenericPermissionsBySubject( String id );

    public QueryResult<Permission> getGenericPermissionsByObjectAndType( String objectClass, String genericObjectId );

    public QueryResult<Permission> getGenericPermissionsByObjectTypeAndSubject( String objectClass, String genericObjectId, String subject );
    
    public QueryResult<Permission> getGenericPermissionsByType( String objectType );

    public Permission findExistingPermissionNoFilters( String level, String objectType, String subject);

    /**
     * Unlike most permission queries this returns a single Permission; it takes the same three
     * leading values as the no-filter form and adds two filters, each with its own int type.
     */
    public Permission findExistingPermission( String level, String objectType, String subject, 
                                             Organization organizationFilter, int organizationFilterType, 
                                             Localization localizationFilter, int localizationFilterType );
        
    public QueryResult<Permission> getGenericPermissionsByIdentifierObjectType( String objectClass );

    public QueryResult<Permission> getGenericPermissionsByOrganizationFilterTypeAndOrganizationFilter( int type, Organization organizationFilter );

    public QueryResult<Permission> getGenericPermissionsByLocalizationFilterTypeAndLocalizationFilter( int type, Localization localizationFilter );

    public SecurityIdentifier getSecurityIdentifier( Object id );

    public boolean saveSecurityIdentifier( IContext ctx, SecurityIdentifier entity );

    public void deleteSecurityIdentifier( IContext ctx, SecurityIdentifier entity );

    /**
     * Parameters come type first, then id, the reverse of the order in the method name, so callers
     * must not swap them.
     */
    public SecurityIdentifier getSecurityIdentifierByObjectAndType( String objectType, String objectId );



}
