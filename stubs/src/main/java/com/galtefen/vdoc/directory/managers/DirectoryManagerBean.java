// Stand-in for the directory manager (written by the directory part): the users it was given, by login
package com.galtefen.vdoc.directory.managers;

import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Singleton;

@Singleton
public class DirectoryManagerBean implements DirectoryManagerLocal {

	private final Map<String, User> users = new ConcurrentHashMap<>();

	public User getUserByLogin(String login) {
		return login == null ? null : users.get(login);
	}

	public User getUser(IStorageKey key) {
		return getUser(key.toString());
	}

	public User getUser(String id) {
		return users.values().stream().filter(user -> user.getId().toString().equals(id)).findFirst().orElse(null);
	}

	public void saveUser(User user) {
		users.put(user.getLogin(), user);
	}

	public Profile getProfileByName(IProtocolSupport owner, String name) {
		return null;
	}

	public Map<String, Profile> getProfilesMap(IProtocolSupport owner) {
		return new HashMap<>();
	}

	public Profile getProfile(IStorageKey key) {
		return null;
	}
}
