/*
 * Answers a directory request for one user. The input XML is read into CommandInput, and
 * getCommandOutput looks the login up through the workflow module. It copies that user's login,
 * names and email into a UserOutput, which is written back as XML. fillAliasInput and
 * fillAliasOutput set the element and attribute names XStream uses for each direction.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.directory.get.handler;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.flow.commands.base.handler.BaseCommandHandler;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandInput;
import com.galtefen.vdoc.sdk.flow.commands.interfaces.ICommandOutput;
import com.thoughtworks.xstream.XStream;

/**
 * directory.get: &lt;export-user&gt;&lt;header login/&gt;&lt;body&gt;&lt;user login/&gt;&lt;/body&gt;&lt;/export-user&gt; -&gt; the
 * user's login, names and email.
 */
public class GetHandler extends BaseCommandHandler {

	@Override
	public ICommandOutput getCommandOutput(ICommandInput commandInput) throws Exception {
		CommandInput input = (CommandInput) commandInput;
		// A missing body, user or login fails before the lookup, so the lookup never gets a null
		// login.
		if (input.body == null || input.body.user == null || input.body.user.login == null) {
			throw new IllegalArgumentException("Body incorrect");
		}
		// A login the module does not know gives null, which becomes an error naming that login.
		User user = (User) iWorkflowModule.getUserByLogin(input.body.user.login);
		if (user == null) {
			throw new IllegalArgumentException("Unknown user [" + input.body.user.login + "]");
		}
		UserOutput output = new UserOutput();
		output.login = user.getLogin();
		output.firstName = user.getFirstName();
		output.lastName = user.getLastName();
		output.email = user.getEmail();
		return output;
	}

	@Override
	protected void fillAliasInput(XStream xStream) {
		// Elements without a matching field are skipped instead of failing the read.
		xStream.ignoreUnknownElements();
		xStream.alias("export-user", CommandInput.class);
		xStream.useAttributeFor(UserRef.class, "login");
	}

	@Override
	protected void fillAliasOutput(XStream xStream) {
		xStream.alias("user", UserOutput.class);
		xStream.useAttributeFor(UserOutput.class, "login");
		// The XML uses hyphenated names, so the name fields are aliased to first-name and
		// last-name.
		xStream.aliasField("first-name", UserOutput.class, "firstName");
		xStream.aliasField("last-name", UserOutput.class, "lastName");
	}

	public static class CommandInput implements ICommandInput {

		UserRef header;

		Body body;
	}

	public static class Body {

		UserRef user;
	}

	public static class UserRef {

		String login;
	}

	public static class UserOutput implements ICommandOutput {

		String login;

		String firstName;

		String lastName;

		String email;
	}
}
