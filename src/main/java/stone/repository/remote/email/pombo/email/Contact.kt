package stone.repository.remote.email.pombo.email

/** An e-mail address and the name shown with it. */
data class Contact(val address: String, val name: String)
