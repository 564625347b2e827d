package com.galtefen.vdoc.directory.managers;

import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.Map;

import javax.ejb.Local;

/**
 * The directory: organizations, users, groups.
 */
@Local
public interface DirectoryManagerLocal {

	public User getUserByLogin(String login);

	public User getUser(IStorageKey key);

	public User getUser(String id);

	public User getSysadmin();

	public User getAnonymous();

	public Profile getProfileByName(IProtocolSupport owner, String name);

	public Map<String, Profile> getProfilesMap(IProtocolSupport owner);

	public Profile getProfile(IStorageKey key);

	public void setUserPassword(User user, String password);

	public boolean checkUserPassword(User user, String password);
}
