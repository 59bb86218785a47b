// Stand-in for the protobuf base type of the messages a watch stream receives.
package com.google.protobuf

open class a_2
