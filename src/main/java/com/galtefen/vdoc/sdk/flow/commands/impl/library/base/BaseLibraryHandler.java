/*
 * Shared base of the library commands. evaluate reads the whole request once and checks the
 * header's login and password with the portal module. When they match, it runs the command as that
 * user, then hands a fresh copy of the bytes to the base handler. The protected helpers apply a
 * resource's parts to a library file: attachments decoded from base64, definition values from the
 * body, and history snapshots. Each helper returns the file it was given.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.library.base;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.flow.commands.base.command.output.BaseMessageCommandOutput;
import com.galtefen.vdoc.sdk.flow.commands.base.handler.BaseCommandHandler;
import com.galtefen.vdoc.sdk.flow.commands.impl.common.beans.resource.Attachments;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource.Body;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource.History;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.input.CommandInput;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.input.Header;
import com.galtefen.vdoc.sdk.impl.PortalResourceHistory;
import com.galtefen.vdoc.sdk.interfaces.IFile;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.modules.ILibraryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.galtefen.vdocportal.util.ThreadLocalHelper;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import org.apache.turbine.services.security.TurbineSecurity;

/**
 * Base of the library commands: the header's login and password, the resource beans, attachments, values and history
 * of a file.
 */
public abstract class BaseLibraryHandler extends BaseCommandHandler {

	/**
	 * Runs the command as the user of its header when the header gives a login and password.
	 */
	@Override
	public void evaluate(InputStream is, OutputStream os) throws Exception {
		// A stream can only be read once, so the bytes are kept to parse the header here and again
		// in super.evaluate.
		byte[] input = is.readAllBytes();
		Header header = ((CommandInput) unserialize(new ByteArrayInputStream(input))).getHeader();
		// Without a header login no credentials are checked and login is left unchanged.
		if (header != null && header.getLogin() != null) {
			IPortalModule portalModule = Modules.getPortalModule();
			try {
				// A null result means the pair did not match, and the command stops with an error
				// before anything runs.
				if (portalModule.verifyPassword(header.getLogin(), header.getPassword()) == null) {
					throw new IllegalArgumentException("Login or password incorrect");
				}
			} finally {
				// The module is released whether or not the check throws.
				Modules.releaseModule(portalModule);
			}
			this.login = header.getLogin();
		}
		super.evaluate(new ByteArrayInputStream(input), os);
	}

	/**
	 * The modules of the thread work for the command's user.
	 */
	protected void createNewSession() {
		// The cast requires the context's user to be a directory User; the account is stored under
		// the key userAccount.
		ThreadLocalHelper.setObject("userAccount", TurbineSecurity.getUserAccount((User) iContext.getUser()));
	}

	protected IFile addAttachment(ILibraryModule libraryModule, IFile file, Attachments attachments) throws Exception {
		if (attachments.getFiles() != null) {
			for (Attachments.File attachment : attachments.getFiles()) {
				// An attachment without data becomes empty content; the MIME decoder also accepts
				// base64 broken over lines, as wrapped XML text often is.
				byte[] content = attachment.getData() == null ? new byte[0] : Base64.getMimeDecoder().decode(attachment.getData());
				// Without a name the attachment takes the file's own name.
				libraryModule.addAttachment(file, attachment.getName() == null ? file.getName() : attachment.getName(),
						new ByteArrayInputStream(content));
			}
		}
		return file;
	}

	protected IFile setDefinitionValue(ILibraryModule libraryModule, IFile file, IResourceDefinition resourceDefinition, Body body) {
		if (body != null && body.getDefinitionElements() != null) {
			for (Body.Value value : body.getDefinitionElements()) {
				file.setValue(value.getName(), value.getValue());
			}
		}
		return file;
	}

	protected IFile setHistoryILibraryModule(ILibraryModule libraryModule, IFile file, History history, String login) {
		// Snapshots are added in document order, and one without a fulfiller is credited to the
		// login passed in. save runs only when the list is present.
		if (history.getSnapshots() != null) {
			for (History.Snapshot snapshot : history.getSnapshots()) {
				((PortalResourceHistory) file.getHistory()).addSnapshot(snapshot.getDescription(),
						libraryModule.getUserByLogin(snapshot.getFulfiller() == null ? login : snapshot.getFulfiller()));
			}
			file.save();
		}
		return file;
	}

	@Override
	protected void fillAliasInput(XStream xStream) {
		// Each element is read as its own object, with no reference attributes linking elements.
		xStream.setMode(XStream.NO_REFERENCES);
		// Aliasing the class system attribute to null stops XStream reading class as a Java type,
		// which leaves it for Resource.className.
		xStream.aliasSystemAttribute(null, "class");
		xStream.processAnnotations(CommandInput.class);
		// history-snapshot elements sit directly under history and fill snapshots without a
		// wrapping list element.
		xStream.addImplicitCollection(History.class, "snapshots");
	}

	@Override
	protected void fillAliasOutput(XStream xStream) {
		xStream.processAnnotations(BaseMessageCommandOutput.class);
	}
}
