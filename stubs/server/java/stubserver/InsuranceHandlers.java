/*
 * Stands in for the app's backend (the stub server): the logged-in user's insured persons
 * (insurance.api.InsuranceApi).
 */
package stubserver;

final class InsuranceHandlers {

	private InsuranceHandlers() {
	}

	static void register(Router router, final State state) {

		// 参保人列表 -> List<PersonInfoEntity>
		router.post(StubServer.BASE + "/bindcard/v1.0/list.do",
				call -> state.persons(call.session().userId));
	}
}
