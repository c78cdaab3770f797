#!/usr/bin/env python3
"""Stand-in for the Odoo server that the app talks to over XML-RPC.

Serves /xmlrpc/2/common (authenticate) and /xmlrpc/2/object (execute_kw on the model
stock.scan, methods get_info and move_lu) on 127.0.0.1, with the data of data.json beside
this file; moves change that data in memory only.

Usage: python3 stubs/odoo/server.py [port]   (port 0 picks a free one; the first line
printed tells the address)
"""
import json
import os
import sys
from xmlrpc.client import Fault
from xmlrpc.server import MultiPathXMLRPCServer, SimpleXMLRPCDispatcher, SimpleXMLRPCRequestHandler


def message(code, text):
    return json.dumps({'code': code, 'text': text})


class StockScan:
    def __init__(self, data):
        self.database = data['database']
        self.users = data['users']
        self.locations = {location['name']: location for location in data['locations']}
        self.pallets = {pallet['sscc']: pallet for pallet in data['pallets']}

    def authenticate(self, db, login, password, env):
        if db != self.database:
            raise Fault(1, 'database "%s" does not exist' % db)
        for user in self.users:
            if user['login'] == login and user['password'] == password:
                return user['id']
        return False

    def execute_kw(self, db, uid, password, model, method, args, kwargs=None):
        if db != self.database or not any(u['id'] == uid and u['password'] == password for u in self.users):
            raise Fault(3, 'Access Denied')
        if model != 'stock.scan' or method not in ('get_info', 'move_lu'):
            raise Fault(2, 'The method %s.%s does not exist' % (model, method))
        return getattr(self, method)(**(kwargs or {}))

    def many2one(self, location_name):
        location = self.locations.get(location_name)
        return [location['id'], location['name']] if location else False

    def count(self, location_name):
        return sum(1 for pallet in self.pallets.values() if pallet['location'] == location_name)

    def get_info(self, location_name=None, sscc=None):
        if location_name is not None:
            return self.location_info(location_name)
        return self.pallet_info(sscc)

    def location_info(self, name):
        location = self.locations.get(name)
        if location is None:
            return {'location_id': False, 'is_full': False, 'is_shipment': False, 'is_multi': False,
                    'message': message(2, 'Unknown location %s' % name)}
        n = self.count(name)
        if location['repacking'] == 'inactive':
            info = message(23, 'Repacking %s is not active' % name)
        elif n == 0:
            info = message(5, 'Location %s is empty' % name)
        elif n == 1:
            info = message(3, 'Location %s contains 1 pallet' % name)
        else:
            info = message(4, 'Location %s contains %d pallets' % (name, n))
        return {'location_id': self.many2one(name), 'is_full': n >= location['capacity'],
                'is_shipment': location['shipment'], 'is_multi': location['capacity'] > 1, 'message': info}

    def pallet_info(self, sscc):
        pallet = self.pallets.get(sscc)
        if pallet is None:
            return {'location_id': False, 'product_id': False, 'partner_id': False, 'repacking_id': False,
                    'is_blocked': False, 'statuses': False, 'message': message(1, 'Unknown pallet %s' % sscc)}
        return {'location_id': self.many2one(pallet['location']),
                'product_id': pallet['product'] or False,
                'partner_id': pallet['partner'] or False,
                'repacking_id': self.many2one(pallet['repacking']),
                'is_blocked': pallet['blocked'],
                'statuses': pallet['statuses'] or False,
                'message': False if pallet['on_pallet'] else message(8, '%s is not on a pallet' % sscc)}

    def move_lu(self, sscc, location_name):
        pallet = self.pallets.get(sscc)
        location = self.locations.get(location_name)
        if pallet is None:
            return message(1, 'Unknown pallet %s' % sscc)
        if location is None:
            return message(2, 'Unknown location %s' % location_name)
        if not pallet['on_pallet']:
            return message(8, '%s is not on a pallet' % sscc)
        if pallet['location'] == location_name:
            return message(31, '%s is already in %s' % (sscc, location_name))
        if pallet['blocked'] and location['shipment']:
            return message(34, '%s is blocked and cannot be shipped' % sscc)
        if location['repacking'] == 'inactive':
            return message(23, 'Repacking %s is not active' % location_name)
        if location['repacking'] == 'active':
            del self.pallets[sscc]
            return message(25, '%s emptied into %s' % (sscc, location_name))
        pallet['location'] = location_name
        return message(35, '%s moved to %s' % (sscc, location_name))


class Handler(SimpleXMLRPCRequestHandler):
    rpc_paths = ('/xmlrpc/2/common', '/xmlrpc/2/object')


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8069
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8') as f:
        stock = StockScan(json.load(f))
    server = MultiPathXMLRPCServer(('127.0.0.1', port), requestHandler=Handler, logRequests=False)
    for path, function in (('/xmlrpc/2/common', stock.authenticate), ('/xmlrpc/2/object', stock.execute_kw)):
        dispatcher = SimpleXMLRPCDispatcher()
        dispatcher.register_function(function)
        server.add_dispatcher(path, dispatcher)
    print('Listening on http://127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
